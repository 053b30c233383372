/*
 * Hosts navigation with a graph chosen at creation time. newInstance packs the graph id, an
 * optional start destination and its arguments into the fragment arguments, and onCreate reads
 * them back and installs the graph.
 */
package tv.accedo.one.app.navigation.views

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment

/**
 * Nav host that builds its graph from the graph id, start destination and
 * start destination arguments passed in its arguments.
 */
open class OneNavHostFragment() : NavHostFragment() {
    companion object {
        private const val KEY_GRAPH_ID = "tv.accedo.one:graphId"
        private const val KEY_START_DESTINATION_ID = "tv.accedo.one:startDestinationId"
        private const val KEY_START_DESTINATION_ARGS = "tv.accedo.one:startDestinationArgs"

        /**
         * Create a new instance with the given navigation graph, start destination and its arguments.
         */
        @JvmStatic
        fun newInstance(
            graphId: Int,
            startDestinationId: Int,
            startDestinationArgs: Bundle?
        ): OneNavHostFragment {
            val result = OneNavHostFragment()

            val b = Bundle()
            b.putInt(KEY_GRAPH_ID, graphId)
            b.putInt(KEY_START_DESTINATION_ID, startDestinationId)
            b.putBundle(KEY_START_DESTINATION_ARGS, startDestinationArgs)
            result.arguments = b
            return result
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs first because NavHostFragment sets up navController there, and the
        // lines below rely on it.
        super.onCreate(savedInstanceState)

        // Missing arguments or keys read as 0, and graphId 0 means no graph is set here.
        val graphId: Int = arguments?.getInt(KEY_GRAPH_ID) ?: 0
        val startDestinationId: Int = arguments?.getInt(KEY_START_DESTINATION_ID) ?: 0
        val startDestinationArgs: Bundle? = arguments?.getBundle(KEY_START_DESTINATION_ARGS)
        if (graphId != 0) {
            navController.apply {
                val graph = navInflater.inflate(graphId)
                // A zero start id keeps the start destination declared in the inflated graph.
                if (startDestinationId != 0) {
                    graph.setStartDestination(startDestinationId)
                }
                setGraph(graph, startDestinationArgs)
            }
        }
    }
}
