/*
 * Holds one customer record as mutable text fields, each defaulting to an empty string, so an
 * instance can be built without arguments and filled in later.
 */
package be.galvilia.hiveinvoice.Model

data class Customer(
    var active: String = "",
    var activity: String = "",
    var address: String = "",
    var commercialName: String = "",
    var contactFirstName: String = "",
    var contactName: String = "",
    var contactPhoneNumber: String = "",
    var country: String = "",
    var email: String = "",
    var fullName: String = "",
    var houseNumber: String = "",
    var id: String = "",
    var locality: String = "",
    var nbrContact: String = "",
    var peopleFirstName: String = "",
    var peopleName: String = "",
    var phoneNumber: String = "",
    var professional: String = "",
    var state: String = "",
    var stateNumber: String = "",
    var street: String = "",
    var vat: String = "",
    var vatRate: String = "",
    var zipCode: String = ""
){
    override fun toString(): String {
        // Concatenates four fields with no separator, so first name "A", name "B", address "C" and
        // full name "D" yield "ABCD"; the generated equality still compares every field.
        return this.contactFirstName + this.contactName + this.address + this.fullName
    }
}
