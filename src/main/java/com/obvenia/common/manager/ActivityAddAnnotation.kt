/*
 * Marker annotation for classes or files, readable through reflection at runtime.
 */
package com.obvenia.common.manager

@Target(AnnotationTarget.CLASS, AnnotationTarget.FILE)    //注解目标类型（类和文件）
@Retention(AnnotationRetention.RUNTIME)    //注解作用域（这里是在运行时）
annotation class ActivityAddAnnotation
