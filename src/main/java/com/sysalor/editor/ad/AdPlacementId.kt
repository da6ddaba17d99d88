/*
 * Groups ad placement keys by ad format, and the string values are the keys given to AdManager to
 * preload, check and take ads.
 */
package com.sysalor.editor.ad

class AdPlacementId {
    object InterstitialPlacementKey {
        //返回首页广告
        const val BACK_HOME = "back_home"
        
        //进入素材商店插屏广告
        const val ENTER_MATERIAL_STORE = "EnterMaterialStore"
        
        //主功能界面广告
        const val MAINFUNCTION_AD = "Mainfunction_ad"
        
        //VIP功能广告
        const val VIP_FUN_CONFIG_AD = "vip_fun_config_ad"
        
        //去水印激励插屏广告
        const val REMOVE_WATERMARK_AD_INTERSTITIAL = "remove_watermark_ad_interstitial"
        
        //分享插屏广告
        const val SHARE_AD_INTERSTITIAL = "share_ad_Interstitial"
    }
    
    object RewardedVideoPlacementKey {
        //去水印激励视频广告
        const val REMOVE_WATERMARK_AD_REWARDED_VIDEO = "remove_watermark_ad_rewarding"
        
        //素材解锁激励视频广告
        const val SERVICE_MATERIAL_LOCK = "materialunlock_ad_rewarded"
    }
    
    /**
     * Holds no keys, so there are no native placements to reference.
     */
    object NativePlacementKey {
    
    }
    
    object BannerPlacementKey {
        //主界面横幅广告
        const val MAIN_INTERFACE_BANNER = "Main_interface_banner"
    }
}
