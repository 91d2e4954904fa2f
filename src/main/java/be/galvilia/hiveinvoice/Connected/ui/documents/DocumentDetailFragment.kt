package be.galvilia.hiveinvoice.Connected.ui.documents

 /**
  * File-private, so only code in this file can use this key.
  */
 private const val ARG_PARAM1 = "project"
