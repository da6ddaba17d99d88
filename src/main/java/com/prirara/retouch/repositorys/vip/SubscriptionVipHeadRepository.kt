/*
 * Exposes one lazily created shared instance and no other members.
 */
package com.prirara.retouch.repositorys.vip

class SubscriptionVipHeadRepository {
    companion object {
        val instance: SubscriptionVipHeadRepository by lazy { SubscriptionVipHeadRepository() }
    }

}
