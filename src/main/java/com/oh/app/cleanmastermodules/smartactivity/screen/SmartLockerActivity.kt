package com.oh.app.cleanmastermodules.smartactivity.screen

/** The lock screen that the smart-lock controller opens when the screen turns on. */
class SmartLockerActivity : SmartYearActivity()
