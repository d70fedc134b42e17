package com.welvibex.wiser.ui.home.view

private const val TAG="HomeScreenActivity "
