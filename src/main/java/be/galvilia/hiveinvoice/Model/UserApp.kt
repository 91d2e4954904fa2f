/*
 * Holds one company's details and one employee's details side by side in a single flat, mutable
 * record, with a company_ or employee_ prefix on each property to show which side it belongs to.
 */
package be.galvilia.hiveinvoice.Model

/**
 * Every property is a non-null String that defaults to "", so an empty string stands for an unset
 * value and all arguments can be omitted. Numeric- and date-like fields such as company_vatRate or
 * company_createDate stay as text, so callers must parse them. As a data class, equals, hashCode,
 * toString and copy cover every property listed here.
 */
data class UserApp(var company_BIC:String = "",
                   var company_IBAN:String = "",
                   var company_activity:String = "",
                   var company_addressId:String = "",
                   var company_codaBoxPassword:String = "",
                   var company_codaBoxTokenRequested:String = "",
                   var company_codaBoxUsername:String = "",
                   var company_country:String = "",
                   var company_createDate:String = "",
                   var company_defaultMargin:String = "",
                   var company_email:String = "",
                   var company_faxNumber:String = "",
                   var company_historicId:String = "",
                   var company_houseNumber:String = "",
                   var company_id:String = "",
                   var company_language:String = "",
                   var company_legalNotice:String = "",
                   var company_locality:String = "",
                   var company_logo:String = "",
                   var company_name:String = "",
                   var company_phoneNumber:String = "",
                   var company_reveId:String = "",
                   var company_startFinancialYear:String = "",
                   var company_street:String = "",
                   var company_vat:String = "",
                   var company_vatRate:String = "",
                   var company_webSite:String = "",
                   var company_zipCode:String = "",
                   var employee_companyId:String = "",
                   var employee_email:String = "",
                   var employee_firstName:String = "",
                   var employee_id:String = "",
                   var employee_language:String = "",
                   var employee_name:String = "",
                   var employee_password:String = "",
                   var employee_phoneNumber:String = "",
                   var employee_reveId:String = "") {
}
