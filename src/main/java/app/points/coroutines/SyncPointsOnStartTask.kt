/*
 * Syncs shared teams only when the network is available; private data syncs every time.
 */
package app.points.coroutines

import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun syncPointsOnStartTask(fragment: PointsFragment) {
  if (fragment._envData.isNetworkAvailable()) fragment.syncSharedTeams()
  fragment.syncPrivateData()
}
