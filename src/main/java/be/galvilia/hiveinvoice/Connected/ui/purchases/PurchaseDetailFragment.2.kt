package be.galvilia.hiveinvoice.Connected.ui.purchases

/**
 * Bundle key for this fragment's argument; every writer and reader of the argument must use this
 * same string.
 */
private const val ARG_PARAM1 = "Product"
