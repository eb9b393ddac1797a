/*
 * Builds slash-separated Firestore paths from a fixed set of collection names, each held by a
 * singleton subtype of a sealed class. Companies, user profiles, plans, config and staff sit at
 * the top level and join their name with an id. Nested collections prefix their parent's document
 * path, so paths chain: a service document for company c1 and id s1 becomes
 * companies/c1/services/s1. Every path is plain string concatenation of these segments.
 */
package com.seltafen.repository.platform.data.domain

sealed class FBCollection(val name: String) {
    object Companies : FBCollection("companies") {
        fun getDocPath(id: String): String = "$name/$id"
    }

    object User : FBCollection("user_profiles") {
        fun getDocPath(userId: String): String = "$name/$userId"
    }

    object Service : FBCollection("services") {
        /**
         * Reused by getDocPath below, so the collection and document paths always share the same
         * company prefix.
         */
        fun getCollectionPath(cid: String) = "${Companies.getDocPath(cid)}/$name"
        fun getDocPath(cid: String, id: String): String = "${getCollectionPath(cid)}/$id"
    }

    object Recipe : FBCollection("foodRecipes") {
        fun getCollectionPath(cid: String) = "${Companies.getDocPath(cid)}/$name"
        fun getDocPath(cid: String, id: String): String = "${getCollectionPath(cid)}/$id"
    }

    /** The trainer's explore entries (programs and meal plans), each with its type and order. */
    object Explore : FBCollection("explore") {
        fun getCollectionPath(cid: String) = "${Companies.getDocPath(cid)}/$name"
        fun getDocPath(cid: String, id: String): String = "${getCollectionPath(cid)}/$id"
    }

    object Booking : FBCollection("bookings") {
        /**
         * Builds companies/{cid}/bookings/{id} in one string; unlike most company-scoped siblings
         * there is no separate collection-path method.
         */
        fun getDocPath(cid: String, id: String): String = "${Companies.getDocPath(cid)}/$name/$id"
    }

    object CheckIn : FBCollection("checkins") {
        /**
         * Check-ins are scoped to a user rather than a company, e.g. user u1 gives
         * user_profiles/u1/checkins.
         */
        fun getCollectionPath(userId: String) = "${User.getDocPath(userId)}/$name"
        fun getDocPath(userId: String, id: String): String = "${getCollectionPath(userId)}/$id"
    }

    object Location : FBCollection("gcLocations") {
        fun getCollectionPath(cid: String) = "${Companies.getDocPath(cid)}/$name"
        fun getDocPath(cid: String, id: String): String = "${getCollectionPath(cid)}/$id"
    }

    object Plans : FBCollection("plans") {
        fun getDocPath(id: String): String = "$name/$id"
    }

    object Week : FBCollection("weeks") {
        fun getDocPath(planId: String, weekId: String): String {
            return "${Plans.getDocPath(planId)}/$name/$weekId"
        }
    }

    object CompanyMisc : FBCollection("misc") {
        fun getDocPath(cid: String, id: String): String {
            return "${Companies.getDocPath(cid)}/$name/$id"
        }
    }

    object Config : FBCollection("config") {
        fun getDocPath(id: String): String {
            return "$name/$id"
        }
    }

    object Staff : FBCollection("staff") {
        /**
         * Staff is top level, so its collection path is just the bare name.
         */
        fun getCollectionPath() = name

        fun getDocPath(id: String): String = "$name/$id"
    }

    /**
     * Shares the name "aggregate" with UserAggregate; only the parent path (plan versus user
     * profile) tells the two apart.
     */
    object PlanAggregate : FBCollection("aggregate") {
        fun getDocPath(planId: String, aggregateId: String):String{
            return Plans.getDocPath(planId) + "/" + name + "/" + aggregateId
        }
    }

    object Challenge : FBCollection("challenges") {
        fun getDocPath(cid: String, id: String) = "${Companies.getDocPath(cid)}/$name/$id"
    }

    object ChallengeLeaderboard : FBCollection("user_data") {
        fun getCollectionPath(cid: String, challengeId: String) = "${Challenge.getDocPath(cid, challengeId)}/$name"
        /**
         * Three levels deep: company c1, challenge ch1 and id u1 give
         * companies/c1/challenges/ch1/user_data/u1.
         */
        fun getDocPath(cid: String, challengeId: String, id: String) =
            "${Challenge.getDocPath(cid, challengeId)}/$name/$id"
    }

    object Extra : FBCollection("extra") {
        fun getDocPath(cid: String, id: String): String {
            return "${Companies.getDocPath(cid)}/$name/$id"
        }
    }

    object WorkoutDayWise : FBCollection("daywise") {
        fun getDocPath(userId: String, dayWiseId: String): String {
            return "${User.getDocPath(userId)}/$name/$dayWiseId"
        }
    }

    object UserAggregate : FBCollection("aggregate") {
        fun getDocPath(userId: String, aggregateId: String):String{
            return User.getDocPath(userId) + "/" + name + "/" + aggregateId
        }
    }
}
