/*
 * Lists the three kinds of toast that CustomToastData carries with its message.
 */
package com.example.androidutilities.ui.common

enum class CustomToastType {
    SUCCESS, ERROR, INFO
}
