package billing

/**
 * The TV guide's data: channels and their schedules. Holds only what the screens in the build use.
 */
class EpgRepository
