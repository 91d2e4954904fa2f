/*
 * Declares a memberless class whose instances hold no state and add no behaviour.
 */
package be.galvilia.hiveinvoice.Connector

class Odoo
{
}
