package tv.accedo.one.core.model.components

/**
 * A node of a server-built page: its kind, size and margins. Containers hold feeds, layouts hold
 * children, basic components show values of the binding context.
 */
abstract class OneComponent {
    abstract val id: String
    abstract val type: ComponentType
    abstract val relativeSizes: RelativeSizes
    abstract val margins: Margins
    /** The share of the free space along the parent's main axis that this component takes. */
    abstract val weight: Float
}

/** The "type" of a component in the page JSON, matched case-insensitively. */
enum class ComponentType { UNKNOWN, CONTAINER, STACK, TEXT, IMAGE, BUTTON, GRID, SLIDER, MULTI_VIEW }
