/*
 * Answers feature questions about an S3Config by scanning its feature lists for enabled entries.
 * Some checks also match a key such as "tve" or "programList".
 */
package app.ext

import android.content.Context
import tv.accedo.one.core.model.config.AccountsFeature
import tv.accedo.one.core.model.config.S3Config

fun S3Config.findIapFeature() = features.iap.find { it.enabled }

/**
 * Gives the url of the matching MVPD from the first enabled "tve" accounts feature, or an empty
 * string when any step is missing.
 */
fun S3Config.getMvpdActionUrl(id: String) = features.accounts
    .find { it.enabled && it.key == "tve" }
    ?.properties?.actionableMvpds?.find { it.id == id }?.url ?: ""

fun S3Config.hasAccounts() = features.accounts.any { it.enabled }

fun hasAccounts(accounts: List<AccountsFeature>) = accounts.any { it.enabled }

fun S3Config.hasCast() = features.cast.any { it.enabled }

fun S3Config.hasFavorites() = features.favorites.any { it.enabled }

/**
 * Only the first enabled accounts feature is read, and the result is false when it or its property
 * is absent.
 */
fun S3Config.isForgotPasswordEnabled() =
    features.accounts.find { it.enabled }?.properties?.forgotPasswordEnabled ?: false

fun S3Config.hasIap() = features.iap.any { it.enabled }

/**
 * True only when offline is enabled and the context reports that it is not online.
 */
fun S3Config.isOfflineAvailable(context: Context) = features.offline.any { it.enabled } && !context.isOnline()

fun S3Config.hasVideoPlayer(): Boolean = features.videoPlayer.any { it.enabled }

fun S3Config.hasScheduledProgramList(): Boolean = features.schedule.any { it.enabled && it.key == "programList" }

/**
 * Unlike the forgot-password check, this one defaults to true when no value is found.
 */
fun S3Config.isRegistrationEnabled() =
    features.accounts.find { it.enabled }?.properties?.registrationEnabled ?: true

fun S3Config.hasSearch(): Boolean = features.search.any { it.enabled }

fun S3Config.hasTveAccount() = features.accounts.any { it.enabled && it.key == "tve" }

fun S3Config.hasVoiceCommand(): Boolean = features.voiceCommand.any { it.enabled }

fun S3Config.hasWatchHistory(): Boolean = features.watchHistory.any { it.enabled }

fun S3Config.hasWatchNext(): Boolean = features.watchNext.any { it.enabled }
