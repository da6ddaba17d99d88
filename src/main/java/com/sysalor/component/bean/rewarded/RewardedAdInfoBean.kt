/*
 * Serializable input for a rewarded-ad flow; only the video placement ID lacks a default.
 */
package com.sysalor.component.bean.rewarded

import java.io.Serializable

data class RewardedAdInfoBean(
    var rewardedVideoPlacementId: String, //激励视频广告ID
    var rewardedInterstitialPlacementId: String = "",//插屏广告id
    var message: String = "", //弹框消息
    var clickPos: Int = 0, //点击位置
) : Serializable
