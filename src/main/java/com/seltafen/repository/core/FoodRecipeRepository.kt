/*
 * Parses recipe snapshots into FoodRecipeWrap for paths opened through the base get, and posts an
 * error Resource when no recipe can be read.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentSnapshot
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.data.FoodRecipe

/** Recipe documents, listened to by path. */
object FoodRecipeRepository : BaseFireStoreRepository<FoodRecipeWrap>() {

    override fun list(remotePath: String): LiveData<Resource<List<FoodRecipeWrap>>> = collectionLiveData

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        // A null snapshot and a document that does not exist both give null here, so both lead to
        // "Recipe not found".
        val recipe = snapshot?.toObject(FoodRecipe::class.java)
        docsLiveData[remotePath]?.value =
            if (recipe != null) Resource(FoodRecipeWrap(snapshot.id, remotePath, recipe)) else Resource(Exception("Recipe not found"))
    }
}
