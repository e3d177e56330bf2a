/*
 * Declares a memberless marker annotation for classes or files, kept at runtime.
 */
package com.obvenia.common.router

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.CLASS, AnnotationTarget.FILE)
@Retention(AnnotationRetention.RUNTIME)
annotation class ARouterAnnotation
