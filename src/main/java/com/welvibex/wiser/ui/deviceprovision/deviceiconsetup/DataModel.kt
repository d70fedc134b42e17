/*
 * One icon choice: its label text, drawable resource id and color string.
 */
package com.welvibex.wiser.ui.deviceprovision.deviceiconsetup

class DataModel(var text: String, var drawable: Int, var color: String)
