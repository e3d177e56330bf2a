/*
 * AspectJ aspect that wraps each method carrying StateAnnotation. Before the method runs, it
 * reports that method's first parameter name and argument to StatementHelper.state, then lets the
 * call proceed unchanged.
 */
package com.obvenia.host.statistical

import com.obvenia.common.helper.StatementHelper
import org.aspectj.lang.ProceedingJoinPoint
import org.aspectj.lang.annotation.Around
import org.aspectj.lang.annotation.Aspect
import org.aspectj.lang.annotation.Pointcut
import org.aspectj.lang.reflect.MethodSignature

/**
 * 页面统计注解拦截类
 */
@Aspect
class MethodAspect {

    @Pointcut("execution(@com.obvenia.common.statistical.StateAnnotation * *(..))")//方法切入点
    fun cut() {
    }

    @Around("cut()")
    fun annoCut(joinPoint: ProceedingJoinPoint): Any? {
        val args = joinPoint.args
        val methodSignature = joinPoint.signature as MethodSignature
        val parameterNames = methodSignature.parameterNames
        // Reporting is skipped when the method has no arguments or no parameter names, so index 0
        // below exists in both arrays whenever it is used.
        val isNull = args.isNullOrEmpty() || parameterNames.isNullOrEmpty()
        if (!isNull) {
            StatementHelper.state(parameterNames[0], args[0])
        }
        // The annotated method then runs as called, and its result goes back to the caller.
        return joinPoint.proceed()
    }
}
