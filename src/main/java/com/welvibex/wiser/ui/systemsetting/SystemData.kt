/*
 * Holds one settings row's value text, which SystemAdapter displays or overrides by position.
 */
package com.welvibex.wiser.ui.systemsetting

class SystemData(var sysdata: String)
