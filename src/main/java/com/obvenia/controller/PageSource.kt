/*
 * Names three page sources as plain enum constants that carry no extra data.
 */
package com.obvenia.controller

enum class PageSource {
    CONTROLLERV2FRAGMENT, CONTROLLIGHT, CONTROLAIR
}
