package com.oh.app.shared

typealias StringHelper = com.oh.app.common.StringHelper
