package com.example.androidutilities.ui.dev

import androidx.compose.runtime.MutableState

// State accessors shared by the colour picker's pointer handlers and its RGB sync.

internal fun setHue(localHue: MutableState<Float>, hue: Float) { localHue.value = hue }
internal fun readHue(localHue: MutableState<Float>): Float = localHue.value
internal fun setSat(localSat: MutableState<Float>, sat: Float) { localSat.value = sat }
internal fun readSat(localSat: MutableState<Float>): Float = localSat.value
internal fun setVal(localVal: MutableState<Float>, value: Float) { localVal.value = value }
internal fun readVal(localVal: MutableState<Float>): Float = localVal.value
internal fun setRed(rVal: MutableState<Float>, red: Float) { rVal.value = red }
internal fun setGreen(gVal: MutableState<Float>, green: Float) { gVal.value = green }
internal fun setBlue(bVal: MutableState<Float>, blue: Float) { bVal.value = blue }
internal fun setCopied(copied: MutableState<Boolean>, value: Boolean) { copied.value = value }
