/*
 * Holds one invoice record as a mutable data class whose properties are all Strings defaulting to
 * empty, so an instance can be built with no arguments and filled in later. Equality, hashCode and
 * copy cover every constructor property.
 */
package be.galvilia.hiveinvoice.Model

/**
 * Amounts, dates and the Number-suffixed fields are stored as text, so any arithmetic or date
 * comparison needs the caller to parse them.
 */
data class Invoice (
        var VCS: String = "",
        var address : String= "",
        var bringBackAmount : String= "",
        var commercialName : String= "",
        var currency : String= "",
        var date : String= "",
        var dateNextInvoice : String= "",
        var dateStart : String= "",
        var deposit : String= "",
        var documentNumber : String= "",
        var documentSold : String= "",
        var firstName : String= "",
        var id : String= "",
        var ledgerReference : String= "",
        var name : String= "",
        var nbOccurrence : String= "",
        var paymentState : String= "",
        var paymentStateNumber : String= "",
        var peopleId : String= "",
        var peopleName : String= "",
        var previousDocumentId : String= "",
        var professional : String= "",
        var recurringId : String= "",
        var recurringStatus : String= "",
        var recurringType : String= "",
        var recurringTypeNumber : String= "",
        var reveDossier : String= "",
        var state: String= "",
        var stateNumber : String= "",
        var totalAmount : String= "",
        var totalExcludingVat : String= "",
        var totalVat : String= "",
        var typeDocument : String= "",
        var typeDocumentNumber : String= "",
        var validity : String= ""

)
{
        /**
         * Joins four fields with no separator, so "Shop", "12.50", "Paid", "Open" gives
         * "Shop12.50PaidOpen".
         */
        override fun toString(): String {
                return  commercialName + totalAmount + state + paymentState
        }
}
