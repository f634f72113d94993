package ticket

/** SupportFragment's companion object (it has no members). */
class SupportFragmentCompanion
