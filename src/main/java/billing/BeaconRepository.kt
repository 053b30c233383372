/*
 * Keeps beacon events in memory, keyed by the payload's objectId, and writes the whole map to
 * persistent storage under one key after each change. Construction starts a background load that
 * merges stored beacons into the map without replacing entries already present. updateBeacon
 * replaces any earlier beacon for the same object. The two removal methods save only when
 * something was actually removed. Every read and write of the map goes through
 * synchronized(beacons), and saves write a copied snapshot.
 */
package billing

import app.ext.createIsoDateFormat
import app.ext.safeSublist
import logging.AppLogger
import app.user.UserDataStore
import secure.storage.DataStorage
import tv.accedo.one.core.model.content.BeaconEvent
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.reflect.typeOf

/**
 * Responsible for managing the beacons in the persisted storage
 */
class BeaconRepository(
    private val userDataStore: UserDataStore,
    private val persistentStorage: DataStorage
) {

    /**
     * At most one beacon per objectId; beacons whose payload lacks an objectId all share one key.
     */
    private val beacons = mutableMapOf<String, BeaconEvent>()

    init {
        // Loading is asynchronous, so calls made before it finishes see only beacons added since
        // construction.
        GlobalScope.launch {
            try {
                if (persistentStorage.contains(BEACONS_CONTENT_KEY)) {
                    // Restore the stored beacons, keyed by object id
                    val storedBeacons = persistentStorage.load<Map<String, BeaconEvent>>(BEACONS_CONTENT_KEY, typeOf<Map<String, BeaconEvent>>()).orEmpty()
                    // Beacons updated while loading are newer than the stored ones and are kept
                    synchronized(beacons) {
                        storedBeacons.forEach { (key, value) -> if (key !in beacons) beacons[key] = value }
                    }
                }
                AppLogger.info("Beacons loaded: ${synchronized(beacons) { beacons.toMap() }}")

            } catch (e: DataStorage.StorageException) {
                AppLogger.error(e)
            }
        }

    }


    suspend fun removeBeacons(beaconsToDelete: List<BeaconEvent>) {
        val beaconsIds = beaconsToDelete.map { it.getObjectId() }
        if (synchronized(beacons) { beacons.keys.removeAll(beaconsIds.toSet()) }) {
            saveBeacons()
        }
    }


    suspend fun removeExpiredBeacons(maxEventAge: Long) {
        val removed = synchronized(beacons) {
            // Example: with now at 1,000,000 ms and maxEventAge 60,000, beacons stamped before
            // 940,000 are removed.
            val expiredBeacons = beacons.filter { entry ->
                entry.value.timestampMillis < (Date().time - maxEventAge)
            }
            beacons.keys.removeAll(expiredBeacons.keys)
        }
        if (removed) {
            saveBeacons()
        }
    }

    /**
     * Values are copied under the lock, and safeSublist from index 0 to maxElementCount is applied
     * to the copy outside it.
     */
    fun takeBeacons(maxElementCount: Int) =
        synchronized(beacons) { beacons.values.toList() }.safeSublist(0, maxElementCount)

    fun BeaconEvent.getObjectId(): String {
        return (payload["objectId"] as String?) ?: ""
    }

    suspend fun saveBeacons() {
        val snapshot = synchronized(beacons) { beacons.toMap() }
        persistentStorage.save(BEACONS_CONTENT_KEY, snapshot, typeOf<Map<String, BeaconEvent>>())
    }

    suspend fun updateBeacon(progressEvent: Map<String, Any>) {
        val beaconEvent = BeaconEvent(
            id = UUID.randomUUID().toString(),
            timestampIso = createIsoDateFormat().format(Date().time),
            clientId = userDataStore.currentUserState.userId,
            payload = progressEvent
        )

        // A new beacon for the same objectId overwrites the old one, so only the latest progress
        // is kept.
        synchronized(beacons) { beacons[beaconEvent.getObjectId()] = beaconEvent }
        saveBeacons()
        AppLogger.info("Beacon updated $beaconEvent")
    }

    companion object {
        const val BEACONS_CONTENT_KEY = "beacons"
    }


}
