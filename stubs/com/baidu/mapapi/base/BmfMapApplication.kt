// Stand-in for the map plugin's Application: a plain one.
package com.baidu.mapapi.base

import android.app.Application

open class BmfMapApplication : Application()
