/*
 * Client for the invoicing server's HTTP API. Each method sends one blocking POST through
 * HttpURLConnection to a path under currentUrl, with a JSON body and a Basic Authorization header
 * built from Context.username and Context.password. It reads the whole reply and, in every method
 * except editingProfile, parses the reply as one JSON object. Read methods copy reply fields into
 * Context (userApp, dash_* values) or into new Invoice, Purchase, Customer and Product objects;
 * write methods take their data from a parameter or from Context's current* objects and
 * Context.listProduct. login fills Context.userApp, which getLogoCompany and editingProfile later
 * read, and then calls loadDashboard. No method throws: each one catches Exception, prints the
 * stack trace, and returns false, null, "" or its list as it stands.
 */
package be.galvilia.hiveinvoice.Commons

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.StrictMode
import android.util.Log

import be.galvilia.hiveinvoice.Model.Customer
import be.galvilia.hiveinvoice.Model.Invoice
import be.galvilia.hiveinvoice.Model.Product
import be.galvilia.hiveinvoice.Model.Purchase

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.JavaNetCookieJar
import okhttp3.MediaType
import okhttp3.OkHttpClient

import org.apache.commons.codec.binary.Base64
import org.json.JSONArray
import org.json.JSONObject

/**
 * Instances keep no login of their own. Every call reads the credentials from Context again, so a
 * change to Context.username or Context.password applies to the next call without building a new
 * HiveConnect.
 */
class HiveConnect {

    private var alertDialog: AlertDialog? = null

    protected val JSON = MediaType.parse("application/json; charset=utf-8")

    protected var client = OkHttpClient()
    private var session_id: String? = null

    protected var cookieManager = CookieManager()
    protected var cookie: JavaNetCookieJar?

    // The server's address; the system property hiveinvoice.url points it elsewhere (stubs/ on loopback).
    val currentUrl: String = System.getProperty("hiveinvoice.url", "https://app.service.example")
    /**
     * Each read of this property builds a new JSONObject holding one entry, so changing a returned
     * object never affects the next read.
     */
    val baseJsonAuth: JSONObject
        get() {
            val data = JSONObject()
            try {
                data.put("user@mail.example", "PASSWORD_PLACEHOLDER")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return data
        }

    init {
        // setThreadPolicy only applies to the thread that runs this constructor. permitAll lets
        // that thread do the blocking network reads and writes below. Calling the methods from a
        // different thread does not pick up this policy.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        cookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        cookie = JavaNetCookieJar(cookieManager)
        // Builds an OkHttp client that stores cookies in cookieManager, which accepts every
        // cookie. It waits up to 10 minutes to connect or write and 30 minutes to read. The
        // interceptor passes each request on unchanged.
        client = OkHttpClient.Builder()
                .cookieJar(cookie)
                .connectTimeout(10,TimeUnit.MINUTES)
                .writeTimeout(10,TimeUnit.MINUTES)
                .readTimeout(30,TimeUnit.MINUTES)
                .addInterceptor { chain ->
                    chain.proceed(chain.request())
                }
                .build()
    }

    /**
     * Returns true once the auth reply has been parsed and every employee and company field below
     * has been stored in Context.userApp. The result of the trailing loadDashboard call does not
     * change the return value. A failed request, a reply that is not JSON, or a missing key
     * returns false, and any fields already assigned stay set.
     */
    fun login(): Boolean {
        try {
            // The username and password are joined with a colon, converted to UTF-8 bytes, and
            // Base64 encoded without line breaks. For example, username a and password b give
            // "a:b", which encodes to YTpi and is sent as "Basic YTpi".
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            // The property value is joined directly to the path. A base URL that ends in a slash
            // therefore produces a doubled slash before api.
            val url = URL(currentUrl+"/api/auth")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            // This body is a constant and contains nothing from the user. The credentials travel
            // only in the Authorization header.
            val output = "{\"name\":\"Emma\", \"age\":28, \"city\":\"Boston\" } "
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)


            // For an HTTP error status, getInputStream throws an IOException instead of returning
            // the body. The outer catch turns that into a false result.
            val `in` = urlConnection.inputStream

            // readLine drops line terminators, so the lines are joined without separators. This is
            // harmless for JSON, because string values cannot contain raw newlines and newlines
            // between tokens are only whitespace.
            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            // The reader is closed in finally, but disconnect is only reached on success. An
            // exception while reading skips this call.
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)
            // getJSONObject and get both throw JSONException when a key is absent. The reply must
            // therefore contain employee and company objects with every key read below.
            val employee = jsonObj.getJSONObject("employee")

            // Every value is stored through toString. Numbers become their decimal text, booleans
            // become "true" or "false", and a JSON null becomes the string "null".
            Context.userApp.employee_companyId = employee.get("companyId").toString()
            Context.userApp.employee_email = employee.get("email").toString()
            Context.userApp.employee_firstName = employee.get("firstName").toString()
            Context.userApp.employee_id = employee.get("id").toString()
            Context.userApp.employee_language = employee.get("language").toString()
            Context.userApp.employee_name = employee.get("name").toString()
            Context.userApp.employee_password = employee.get("password").toString()
            Context.userApp.employee_phoneNumber = employee.get("phoneNumber").toString()
            Context.userApp.employee_reveId = employee.get("reveId").toString()


            // The company keys are read in the same all-or-nothing way as the employee keys.
            // company_logo is the value that getLogoCompany later sends back to the server.
            val company = jsonObj.getJSONObject("company")
            Context.userApp.company_BIC = company.get("BIC").toString()
            Context.userApp.company_IBAN = company.get("IBAN").toString()
            Context.userApp.company_activity = company.get("activity").toString()
            Context.userApp.company_addressId = company.get("addressId").toString()
            Context.userApp.company_codaBoxPassword = company.get("codaBoxPassword").toString()
            Context.userApp.company_codaBoxTokenRequested = company.get("codaBoxTokenRequested").toString()
            Context.userApp.company_codaBoxUsername = company.get("codaBoxUsername").toString()
            Context.userApp.company_country = company.get("country").toString()
            Context.userApp.company_createDate = company.get("createDate").toString()
            Context.userApp.company_defaultMargin = company.get("defaultMargin").toString()
            Context.userApp.company_email = company.get("email").toString()
            Context.userApp.company_faxNumber = company.get("faxNumber").toString()
            Context.userApp.company_historicId = company.get("historicId").toString()
            Context.userApp.company_houseNumber = company.get("houseNumber").toString()
            Context.userApp.company_id = company.get("id").toString()
            Context.userApp.company_language = company.get("language").toString()
            Context.userApp.company_legalNotice = company.get("legalNotice").toString()
            Context.userApp.company_locality = company.get("locality").toString()
            Context.userApp.company_logo = company.get("logo").toString()
            Context.userApp.company_name = company.get("name").toString()
            Context.userApp.company_phoneNumber = company.get("phoneNumber").toString()
            Context.userApp.company_reveId = company.get("reveId").toString()
            Context.userApp.company_startFinancialYear = company.get("startFinancialYear").toString()
            Context.userApp.company_street = company.get("street").toString()
            Context.userApp.company_vat = company.get("vat").toString()
            Context.userApp.company_vatRate = company.get("vatRate").toString()
            Context.userApp.company_webSite = company.get("webSite").toString()
            Context.userApp.company_zipCode = company.get("zipCode").toString()

            // Runs only after userApp has been filled, so the dashboard request is sent with the
            // same credentials. The dashboard values land in Context even though its Boolean
            // result is discarded here.
            loadDashboard()

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Returns the company logo as a Bitmap, or null on any failure. The request carries
     * Context.userApp.company_logo, so login must have filled userApp first; otherwise the field
     * holds whatever value it started with.
     */
    fun getLogoCompany(): Bitmap? {
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/logo")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")
            val json = JSONObject()
            json.put("dphi","dphi")
            // JSONObject.put stores the value as given. If company_logo is null, put removes the
            // key, so the body then contains only dphi.
            json.put("logo",Context.userApp.company_logo)

            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)
            try {
                // The reply's logo string must be Base64. Invalid input makes decode throw
                // IllegalArgumentException, and the catch below then falls through to return null.
                val encodeByte: ByteArray = android.util.Base64.decode(jsonObj.getString("logo"), android.util.Base64.DEFAULT)

                // BitmapFactory returns null when the decoded bytes are not an image format it
                // recognises. That null is returned as is.
                return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
            } catch (e: Exception) {
                // The exception is swallowed without a stack trace, and control continues to the
                // final return null.
                e.message
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Fills the dash_* fields and dash_sale in Context from the dashboard reply and returns true.
     * Values are assigned one by one, so a failure partway through leaves the earlier fields
     * updated and the later ones at their previous values, and returns false.
     */
    fun loadDashboard(): Boolean {
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/dashboard")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            // currentDocumentType is inserted without quotes. The body is valid JSON only when its
            // text form is a JSON literal: for example 2 gives {"dphi":"dphi", "type":2 }, while a
            // word such as invoice would make the body unparseable.
            val output = "{\"dphi\":\"dphi\", \"type\":"+Context.currentDocumentType+" } "
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)

            // The four per-type amounts come from keyFacts.client.data. The reply must contain
            // that nested path, or getJSONObject throws.
            val client = jsonObj.getJSONObject("keyFacts").getJSONObject("client").getJSONObject("data")
            Context.dash_creditNote = client.get("creditNote").toString().toDouble()
            Context.dash_estimate = client.get("estimate").toString().toDouble()
            Context.dash_invoice = client.get("invoice").toString().toDouble()
            Context.dash_reminder = client.get("reminder").toString().toDouble()
            // The total sits one level above data, directly under keyFacts.client.
            Context.dash_total = jsonObj.getJSONObject("keyFacts").getJSONObject("client").get("total").toString().toDouble()

            val litigation = jsonObj.getJSONObject("litigation").getJSONObject("toLitigation")
            // nb must be an integer. A reply value such as 3.0 has the text "3.0", which toInt
            // rejects, so the method returns false.
            Context.dash_litigation_nb = litigation.get("nb").toString().toInt()
            Context.dash_litigation_amount = litigation.get("amount").toString().toDouble()

            // The sales array is stored as the live JSONArray from the parsed reply, not copied
            // into model objects.
            Context.dash_sale = jsonObj.getJSONObject("result").getJSONArray("sales")
            return true

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }



    /**
     * Builds one Invoice for each member of the top-level reply object. A member that is not an
     * object, or that lacks any of the keys read below, is skipped with a stack trace while the
     * others are kept. The list is empty when the request or the parse fails.
     */
    fun getListDoc() : ArrayList<Invoice> {
        var list_doc = ArrayList<Invoice>()
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/documents")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")
            val json = JSONObject()
            json.put("dphi","dphi")
            // Context.currentDocumentType selects which documents the server lists. Here it is put
            // as a JSON value, so it is quoted or unquoted according to its Kotlin type.
            json.put("type",Context.currentDocumentType)

            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)
            // The member names are only used to fetch each value; they are not stored. The list
            // follows the order in which keys() returns them.
            val keys = jsonObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // This inner try limits a bad entry to that entry alone. Without it, one malformed
                // document would send control to the outer catch and stop the whole loop.
                try {
                    var invoice = Invoice()
                    val doc = jsonObj.getJSONObject(key)

                    // Every field is stored as a String via toString, including numeric ones such
                    // as totalAmount and stateNumber. A JSON null becomes the text "null", not a
                    // Kotlin null.
                    invoice.VCS = doc.get("VCS").toString()
                    invoice.address = doc.get("address").toString()
                    invoice.bringBackAmount = doc.get("bringBackAmount").toString()
                    invoice.commercialName = doc.get("commercialName").toString()
                    invoice.currency = doc.get("currency").toString()
                    invoice.date = doc.get("date").toString()
                    invoice.dateNextInvoice = doc.get("dateNextInvoice").toString()
                    invoice.dateStart = doc.get("dateStart").toString()
                    invoice.deposit = doc.get("deposit").toString()
                    invoice.documentNumber = doc.get("documentNumber").toString()
                    invoice.documentSold = doc.get("documentSold").toString()
                    invoice.firstName = doc.get("firstName").toString()
                    invoice.id = doc.get("id").toString()
                    invoice.ledgerReference = doc.get("ledgerReference").toString()
                    invoice.name = doc.get("name").toString()
                    invoice.nbOccurrence = doc.get("nbOccurrence").toString()
                    invoice.paymentState = doc.get("paymentState").toString()
                    invoice.paymentStateNumber = doc.get("paymentStateNumber").toString()
                    invoice.peopleId = doc.get("peopleId").toString()
                    invoice.peopleName = doc.get("peopleName").toString()
                    invoice.previousDocumentId = doc.get("previousDocumentId").toString()
                    invoice.professional = doc.get("professional").toString()
                    invoice.recurringId = doc.get("recurringId").toString()
                    invoice.recurringStatus = doc.get("recurringStatus").toString()
                    invoice.recurringType = doc.get("recurringType").toString()
                    invoice.recurringTypeNumber = doc.get("recurringTypeNumber").toString()
                    invoice.reveDossier = doc.get("reveDossier").toString()
                    invoice.state = doc.get("state").toString()
                    invoice.stateNumber = doc.get("stateNumber").toString()
                    invoice.totalAmount = doc.get("totalAmount").toString()
                    invoice.totalExcludingVat = doc.get("totalExcludingVat").toString()
                    invoice.totalVat = doc.get("totalVat").toString()
                    invoice.typeDocument = doc.get("typeDocument").toString()
                    invoice.typeDocumentNumber = doc.get("typeDocumentNumber").toString()
                    invoice.validity = doc.get("validity").toString()

                    // The Invoice is added only after all fields have been read, so the list never
                    // holds a half-filled entry.
                    list_doc.add(invoice)
                } catch (e: Exception) { e.printStackTrace() }
            }
            return list_doc
        } catch (e: Exception) {
            e.printStackTrace()
            return list_doc

        }
    }

    /**
     * Sends exactly the same request as getListDoc, to /api/documents with dphi and
     * Context.currentDocumentType. It reads the same keys, but maps each entry into a Purchase.
     * The caller chooses purchase documents by setting currentDocumentType before calling.
     */
    fun getListPurchase() : ArrayList<Purchase> {
        var list_doc = ArrayList<Purchase>()
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            // The endpoint is the one used for invoices, so only the type value in the body tells
            // the two lists apart.
            val url = URL(currentUrl+"/api/documents")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")
            val json = JSONObject()
            json.put("dphi","dphi")
            json.put("type",Context.currentDocumentType)

            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)
            val keys = jsonObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                try {
                    // The variable name says invoice, but each entry is built as a Purchase with
                    // the same field names as Invoice.
                    var invoice = Purchase()
                    val doc = jsonObj.getJSONObject(key)

                    invoice.VCS = doc.get("VCS").toString()
                    invoice.address = doc.get("address").toString()
                    invoice.bringBackAmount = doc.get("bringBackAmount").toString()
                    invoice.commercialName = doc.get("commercialName").toString()
                    invoice.currency = doc.get("currency").toString()
                    invoice.date = doc.get("date").toString()
                    invoice.dateNextInvoice = doc.get("dateNextInvoice").toString()
                    invoice.dateStart = doc.get("dateStart").toString()
                    invoice.deposit = doc.get("deposit").toString()
                    invoice.documentNumber = doc.get("documentNumber").toString()
                    invoice.documentSold = doc.get("documentSold").toString()
                    invoice.firstName = doc.get("firstName").toString()
                    invoice.id = doc.get("id").toString()
                    invoice.ledgerReference = doc.get("ledgerReference").toString()
                    invoice.name = doc.get("name").toString()
                    invoice.nbOccurrence = doc.get("nbOccurrence").toString()
                    invoice.paymentState = doc.get("paymentState").toString()
                    invoice.paymentStateNumber = doc.get("paymentStateNumber").toString()
                    invoice.peopleId = doc.get("peopleId").toString()
                    invoice.peopleName = doc.get("peopleName").toString()
                    invoice.previousDocumentId = doc.get("previousDocumentId").toString()
                    invoice.professional = doc.get("professional").toString()
                    invoice.recurringId = doc.get("recurringId").toString()
                    invoice.recurringStatus = doc.get("recurringStatus").toString()
                    invoice.recurringType = doc.get("recurringType").toString()
                    invoice.recurringTypeNumber = doc.get("recurringTypeNumber").toString()
                    invoice.reveDossier = doc.get("reveDossier").toString()
                    invoice.state = doc.get("state").toString()
                    invoice.stateNumber = doc.get("stateNumber").toString()
                    invoice.totalAmount = doc.get("totalAmount").toString()
                    invoice.totalExcludingVat = doc.get("totalExcludingVat").toString()
                    invoice.totalVat = doc.get("totalVat").toString()
                    invoice.typeDocument = doc.get("typeDocument").toString()
                    invoice.typeDocumentNumber = doc.get("typeDocumentNumber").toString()
                    invoice.validity = doc.get("validity").toString()

                    list_doc.add(invoice)
                } catch (e: Exception) { e.printStackTrace() }
            }
            return list_doc
        } catch (e: Exception) {
            e.printStackTrace()
            return list_doc

        }
    }

    /**
     * Returns one Customer for each member of the top-level reply object. An entry missing any of
     * the keys below is skipped, and the list is empty when the request fails.
     */
    fun getListCustomer(): ArrayList<Customer> {
        var list = ArrayList<Customer>()
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/clients")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            // This is the same constant body that login sends. Nothing in it selects or filters
            // customers.
            val output = "{\"name\":\"Emma\", \"age\":28, \"city\":\"Boston\" } "
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)
            // As in the document lists, member names are used only for lookup, and each value must
            // itself be a JSON object.
            val keys = jsonObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                try {
                    var item = Customer()
                    val json = jsonObj.getJSONObject(key)

                    // All customer fields are stored as strings via toString. Numeric ids and
                    // flags such as active or professional keep their JSON text form, for example
                    // "1" or "true".
                    item.active = json.get("active").toString()
                    item.activity = json.get("activity").toString()
                    item.address = json.get("address").toString()
                    item.commercialName = json.get("commercialName").toString()
                    item.contactFirstName = json.get("contactFirstName").toString()
                    item.contactName = json.get("contactName").toString()
                    item.contactPhoneNumber = json.get("contactPhoneNumber").toString()
                    item.country = json.get("country").toString()
                    item.email = json.get("email").toString()
                    item.fullName = json.get("fullName").toString()
                    item.houseNumber = json.get("houseNumber").toString()
                    item.id = json.get("id").toString()
                    item.locality = json.get("locality").toString()
                    item.nbrContact = json.get("nbrContact").toString()
                    item.peopleFirstName = json.get("peopleFirstName").toString()
                    item.peopleName = json.get("peopleName").toString()
                    item.phoneNumber = json.get("phoneNumber").toString()
                    item.professional = json.get("professional").toString()
                    item.state = json.get("state").toString()
                    item.stateNumber = json.get("stateNumber").toString()
                    item.street = json.get("street").toString()
                    item.vat = json.get("vat").toString()
                    item.vatRate = json.get("vatRate").toString()
                    item.zipCode = json.get("zipCode").toString()

                    list.add(item)
                } catch (e: Exception) { e.printStackTrace() }
            }
            return list
        } catch (e: Exception) {
            e.printStackTrace()
            return list

        }
    }

    /**
     * Returns one Product for each member of the top-level reply object. Entries missing a key, or
     * with a salePrice that is not numeric, are skipped. quantity is never set here, so it keeps
     * whatever value a new Product starts with.
     */
    fun getListProducts(): ArrayList<Product> {
        var list = ArrayList<Product>()
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/products")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

             urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")
             val output = "{\"name\":\"Emma\", \"age\":28, \"city\":\"Boston\" } "
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)

            val keys = jsonObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                try {
                    var item = Product()
                    val json = jsonObj.getJSONObject(key)

                    item.PCMN = json.get("PCMN").toString()
                    item.active = json.get("active").toString()
                    item.currency = json.get("currency").toString()
                    item.description = json.get("description").toString()
                    item.id = json.get("id").toString()
                    item.reference = json.get("reference").toString()
                    // salePrice is the only field converted to a number. "19.99" becomes 19.99,
                    // while an empty string or "null" throws NumberFormatException and drops just
                    // this product.
                    item.salePrice = json.get("salePrice").toString().toDouble()
                    item.unity = json.get("unity").toString()
                    item.vatRate = json.get("vatRate").toString()
                    item.vatRateNumber = json.get("vatRateNumber").toString()

                    list.add(item)
                } catch (e: Exception) { e.printStackTrace() }
            }
            return list
        } catch (e: Exception) {
            e.printStackTrace()
            return list

        }
    }

    /**
     * Returns the lines of the document documentId, by default Context.currentInvoice.id. The reply
     * keys differ from /api/products: documentProductDescription maps to description, productId to
     * id, productReference to reference, documentProductUnity to unity and productVat to
     * vatRateNumber. PCMN and active are not set by this mapping.
     */
    fun getListProductsDocument(documentId: String = Context.currentInvoice.id): ArrayList<Product> {
        var list = ArrayList<Product>()
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/document/products")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            val json = JSONObject()
            json.put("dphi","dphi")
            // The default documentId is read from Context.currentInvoice when the call is made, so
            // the caller must have set currentInvoice unless it passes an id explicitly.
            json.put("documentId",documentId)
            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)

            val keys = jsonObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                try {
                    var item = Product()
                    val json = jsonObj.getJSONObject(key)

                    item.currency = json.get("currency").toString()
                    item.description = json.get("documentProductDescription").toString()
                    item.id = json.get("productId").toString()
                    item.reference = json.get("productReference").toString()
                    // "12" and "12.5" both parse as Doubles. A JSON null ends up as "null" and
                    // drops the line.
                    item.salePrice = json.get("salePrice").toString().toDouble()
                    // productQuantity must be a whole number. "2" gives 2, but "2.0" or "1.5"
                    // throw NumberFormatException and that line is left out of the list.
                    item.quantity = json.get("productQuantity").toString().toInt()
                    item.unity = json.get("documentProductUnity").toString()
                    item.vatRate = json.get("vatRate").toString()
                    item.vatRateNumber = json.get("productVat").toString()

                    list.add(item)
                } catch (e: Exception) { e.printStackTrace() }
            }
            return list
        } catch (e: Exception) {
            e.printStackTrace()
            return list

        }
    }

    /**
     * Creates a document on the server. Most header fields are taken from the given invoice, but
     * the lines come from Context.listProduct. Returns true whenever the server answers with a 2xx
     * status and a JSON object, whatever that object contains.
     */
    fun createDocument(invoice : Invoice): Boolean {
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/document")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            val json = JSONObject()

            json.put("dphi","dphi")

            json.put("typeDocument",invoice.typeDocument)
            json.put("typeDocumentNumber",invoice.typeDocumentNumber)
            json.put("id",invoice.id)
            json.put("peopleId",invoice.peopleId)
            json.put("peopleName",invoice.peopleName)
            // The deposit key acompte is always sent as the string "0"; invoice.deposit is not
            // used here.
            json.put("acompte","0")
            json.put("commercialName",invoice.commercialName)
            // The delais key carries invoice.date.
            json.put("delais",invoice.date)

            val array = JSONArray()

            // The product lines are read from Context.listProduct, not from the invoice parameter,
            // so that list must hold this document's lines before the call. Each line becomes
            // {"id":..., "qty":...}, and an empty list sends an empty array.
            for (prod in Context.listProduct) {
                val value = JSONObject()
                value.put("id",prod.id)
                value.put("qty",prod.quantity)
                array.put(value)
            }

            json.put("list_products",array)
            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)
            // The parsed reply is logged under Context.DPHI_TAG and is not otherwise examined.
            Log.i(Context.DPHI_TAG,jsonObj.toString())

            return true
        } catch (e: Exception) {
            e.printStackTrace()

        }

        return false
    }

    /**
     * Posts the invoice in Context.currentInvoice to /api/document, the same URL createDocument
     * uses. Compared with createDocument, this body adds no typeDocumentNumber, peopleId or
     * acompte, and sends the type under type and the name under client. Returns true on any 2xx
     * JSON reply.
     */
    fun editingDocument(): Boolean {
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/document")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            val json = JSONObject()

            json.put("dphi","dphi")
            // Context.currentInvoice must already be set. Its id tells the server which document
            // the body refers to.
            json.put("id",Context.currentInvoice.id)
            json.put("type",Context.currentInvoice.typeDocument)
            json.put("client",Context.currentInvoice.commercialName)

            json.put("delais",Context.currentInvoice.date)

            val array = JSONArray()
            // The lines again come from Context.listProduct, so the caller must load or edit that
            // list to match currentInvoice before calling.
            for (item in Context.listProduct) {
                val value = JSONObject()
                value.put("id",item.id)
                value.put("qty",item.quantity)
                array.put(value)

            }
            json.put("list_products",array)
            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)


            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Posts the purchase's id, type, commercial name and date to /api/document. The body has no
     * list_products key at all. Returns true on any 2xx reply that parses as a JSON object, and
     * false otherwise.
     */
    fun createPurchase(purchase : Purchase): Boolean {
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/document")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            val json = JSONObject()

            json.put("dphi","dphi")
            // purchase.id is sent as given. A null id makes put drop the key, so the body then has
            // no id.
            json.put("id",purchase.id)
            json.put("type",purchase.typeDocument)
            json.put("client",purchase.commercialName)

            json.put("delais",purchase.date)

            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)


            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Sends a new product's accounting code, description, reference, price and VAT rate to
     * /api/product. No id is included. Returns true on any 2xx JSON reply.
     */
    fun createProduct(product : Product): Boolean {
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/product")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            val json = JSONObject()

            json.put("dphi","dphi")
            json.put("PCMN",product.PCMN)
            json.put("description",product.description)
            json.put("reference",product.reference)
            // salePrice is put as a double. JSONObject.put rejects NaN and infinite values with
            // JSONException before any body is written, so the method then returns false without
            // sending anything.
            json.put("salePrice",product.salePrice)
            json.put("vatRate",product.vatRate)

            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)


            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Sends Context.currentProduct to /api/product, the same URL createProduct uses. The body
     * matches createProduct's except that it adds the product id. The same NaN or infinite
     * salePrice rule applies.
     */
    fun editingProduct(): Boolean {
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/product")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            val json = JSONObject()

            json.put("dphi","dphi")
            // Context.currentProduct must already be set before this call.
            json.put("id",Context.currentProduct.id)
            json.put("PCMN",Context.currentProduct.PCMN)
            json.put("description",Context.currentProduct.description)
            json.put("reference",Context.currentProduct.reference)
            json.put("salePrice",Context.currentProduct.salePrice)
            json.put("vatRate",Context.currentProduct.vatRate)

            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)


            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Sends a new customer's contact fields, email, full name and VAT number to /api/client.
     * Address, activity and the other Customer fields are not sent. Returns true on any 2xx reply
     * that parses as a JSON object.
     */
    fun createCustomer(customer : Customer): Boolean {
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/client")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            val json = JSONObject()

            // Only the six keys below travel with dphi. Values that are null are left out of the
            // body, because put removes a key whose value is null.
            json.put("dphi","dphi")
            json.put("contactFirstName",customer.contactFirstName)
            json.put("contactName",customer.contactName)
            json.put("contactPhoneNumber",customer.contactPhoneNumber)
            json.put("email",customer.email)
            json.put("fullName",customer.fullName)
            json.put("vat",customer.vat)



            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Sends Context.currentCustomer to /api/client with the same keys as createCustomer plus the
     * customer id. Returns true on any 2xx JSON reply.
     */
    fun editingCustomer(): Boolean {
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/client")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            val json = JSONObject()

            json.put("dphi","dphi")
            // Context.currentCustomer must already be set, since its id tells the server which
            // customer the body refers to.
            json.put("id",Context.currentCustomer.id)
            json.put("contactFirstName",Context.currentCustomer.contactFirstName)
            json.put("contactName",Context.currentCustomer.contactName)
            json.put("contactPhoneNumber",Context.currentCustomer.contactPhoneNumber)
            json.put("email",Context.currentCustomer.email)
            json.put("fullName",Context.currentCustomer.fullName)
            json.put("vat",Context.currentCustomer.vat)



            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Sends a subset of Context.userApp to /api/user: the company id, name, VAT number and
     * website, and the employee id, name, first name, phone and email. The values are those stored
     * by login and any later edits.
     */
    fun editingProfile(): Boolean {
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/user")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            val json = JSONObject()

            json.put("dphi","dphi")


            // The other userApp fields, such as IBAN, address and logo, are not included in this
            // request.
            json.put("company_id",Context.userApp.company_id)
            json.put("company_name",Context.userApp.company_name)
            json.put("company_vat",Context.userApp.company_vat)
            json.put("employee_id",Context.userApp.employee_id)
            json.put("employee_name",Context.userApp.employee_name)
            json.put("employee_firstName",Context.userApp.employee_firstName)
            json.put("employee_phoneNumber",Context.userApp.employee_phoneNumber)
            json.put("employee_email",Context.userApp.employee_email)
            json.put("company_webSite",Context.userApp.company_webSite)

            var output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            // Unlike the other calls, the reply is read but never parsed. Any 2xx status returns
            // true even if the body is not JSON.
            val result = sb.toString()

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Returns the html string from the /api/document/view reply for Context.currentInvoice. Any
     * failure, including a reply without an html key, returns an empty string.
     */
    fun getpdf(): String {
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/document/view")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            val json = JSONObject()

            json.put("dphi","dphi")
            // The id comes from Context.currentInvoice, so that must be set to the document to
            // show.
            json.put("id", Context.currentInvoice.id)

            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)
            // getString throws when html is missing. A JSON null may come back as the text "null"
            // rather than failing.
            return jsonObj.getString("html")

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Same request and result as getpdf, but it asks for Context.currentPurchase.id instead of the
     * current invoice.
     */
    fun getpdfPurchase(): String {
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/document/view")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            val json = JSONObject()

            json.put("dphi","dphi")
            // Context.currentPurchase must already be set before this call.
            json.put("id", Context.currentPurchase.id)

            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)
            return jsonObj.getString("html")

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Uploads a bitmap to /api/document/upload as Base64 text under the file key. Returns true on
     * any 2xx reply that parses as a JSON object. The whole image is held in memory several times
     * over: the PNG bytes, the Base64 string, the JSON string and its UTF-8 bytes.
     */
    fun createPurchaseWithImage(image : Bitmap): Boolean {
        try {
            var authString = Context.username + ":" + Context.password
            val authStringEnc = String(Base64.encodeBase64(authString.toByteArray()))

            val url = URL(currentUrl+"/api/document/upload")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Basic $authStringEnc")
            urlConnection.setRequestProperty("Content-Type", "application/json")

            val json = JSONObject()

            json.put("dphi","dphi")
            val baos = ByteArrayOutputStream()
            // PNG is lossless, so Bitmap.compress ignores the quality argument of 25. The output
            // size depends only on the image content.
            image.compress(Bitmap.CompressFormat.PNG, 25, baos)

            val bt = baos.toByteArray()
            // DEFAULT inserts a line break every 76 output characters. Base64 grows the data by
            // about a third, so 300 000 PNG bytes become 400 000 characters plus about 5 300
            // newlines.
            val base64Btmp = android.util.Base64.encodeToString(bt, android.util.Base64.DEFAULT)

            // JSONObject escapes the embedded newlines as \n, so the body stays valid JSON, and
            // the server receives the Base64 text with its line breaks.
            json.put("file",base64Btmp)

            val output = json.toString()
            val outBytes = output.toByteArray(charset("UTF-8"))
            val os = urlConnection.outputStream
            os.write(outBytes)

            val `in` = urlConnection.inputStream

            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(`in`, "utf-8"))
            try {
                var line = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
            } finally {
                br.close()
            }
            urlConnection.disconnect()
            val result = sb.toString()
            val jsonObj = JSONObject(result)
            // The reply must parse as a JSON object for true to be returned, but none of its
            // content is used.
            return true
        } catch (e: Exception) {
            e.printStackTrace()

        }

        return false
    }



}
