/*
 * Adds one to today's stored extraCount and writes the row back; with no row for today, nothing is
 * recorded.
 */
package com.prirara.retouch.viewmodels.vip

import com.prirara.retouch.db.repository.AppDataInfoRepository

suspend fun recordFreeTrialCount() {
    val appDataInfoRepository = AppDataInfoRepository.getInstance()
    val todayData = appDataInfoRepository.getTodayData() ?: return
    val count = todayData.extraCount
    todayData.extraCount = count + 1
    appDataInfoRepository.insertData(todayData)
}
