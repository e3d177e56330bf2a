/*
 * Marker annotation, kept at runtime, for classes or files.
 */
package com.obvenia.common.eventbus

@Target(AnnotationTarget.CLASS, AnnotationTarget.FILE)
@Retention(AnnotationRetention.RUNTIME)
annotation class EventBusAnnotation
