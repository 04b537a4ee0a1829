/*
 * An Application that adds no behaviour and is left open for subclassing.
 */
package com.obveren.attendance.base

import android.app.Application

open class BaseApplication : Application()
