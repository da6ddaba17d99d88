/*
 * Wraps database reads of material packages in cold RxJava Observables. Each one emits a single
 * JSON string and then completes. Nothing is queried until subscription, and the work runs on
 * whatever scheduler the caller chooses. Paged loading turns a 1-based page number into a row
 * offset before querying.
 */
package com.sysalor.material.data.local

import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import material.local.convert.MaterialDataLoader

class MaterialLocalDataByObservable private constructor() {
    companion object {
        val instance: Lazy<MaterialLocalDataByObservable> = lazy { MaterialLocalDataByObservable() }
    }

    class PackageListSubscriber(private val categoryIds: List<Int>, private val adLocks: List<Int>, private val page: Int, private val pageSize: Int) : ObservableOnSubscribe<String> {
        /**
         * Emits exactly one JSON list and then completes. If the query throws, Observable.create
         * delivers the exception to the subscriber as onError. For example, page 3 with pageSize
         * 20 queries from offset 40.
         */
        override fun subscribe(emitter: ObservableEmitter<String>) {
            // page 从 1 开始，换算成偏移量
            val list = MaterialDbRepository.getInstance().queryPackagesByCategoryAndAdLock(categoryIds, adLocks, (page - 1) * pageSize, pageSize)
            val json = Gson().toJson(list)
            emitter.onNext(json)
            emitter.onComplete()
        }
    }

    /**
     * 根据类型加载包界面列表数据
     */
    fun loadPackagesObservable(categoryIds: List<Int>, adLocks: List<Int>, page: Int, pageSize: Int): Observable<String> {
        return Observable.create(PackageListSubscriber(categoryIds, adLocks, page, pageSize))
    }

    /**
     * All stored packages of the categories as one JSON list, newest first; runs when subscribed.
     */
    fun getMaterialsByCategoryIds(categoryIds: List<Int>): Observable<String> {
        return Observable.create(MaterialDataLoader(categoryIds))
    }
}
