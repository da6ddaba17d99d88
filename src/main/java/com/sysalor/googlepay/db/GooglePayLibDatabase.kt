package com.sysalor.googlepay.db

import androidx.room.RoomDatabase

/**
 * Room database of the purchases the app has stored, with the single table GooglePayVipInfoBean
 * (GooglePayLibDatabase_Impl).
 */
abstract class GooglePayLibDatabase : RoomDatabase()
