package tv.accedo.one.core.parsers;

import java.util.Objects;

import timber.log.Timber;

import tv.accedo.one.core.model.components.ComponentType;

/**
 * Holds the error cause and the component for which a parsing error was detected.
 * @property errorCause cause of the parsing error.
 * @property componentType the type of the component for which the error was detected.
 * @property componentID ID of the component for which the error was detected.
 */
public final class ParsingError {

    public final ErrorCause errorCause;

    public final ComponentType componentType;

    public final String componentID;

    public ParsingError(ErrorCause errorCause, ComponentType componentType, String componentID) {
        this.errorCause = errorCause;
        this.componentType = componentType;
        this.componentID = componentID;
    }

    /**
     * Enum containing different types of known parsing errors and their description.
     */
    public enum ErrorCause {
        /**
         * These messages become the first part of every line written by logError.
         */
        MISSING_ID("The component ID is missing"),
        MISSING_PROPERTIES_OBJECT("The component doesn't contain a 'properties' object"),
        UNKNOWN_COMPONENT_TYPE("The component is not one of the supported component types"),
        UNKNOWN_ERROR("Unknown error."),
        ;

        private final String errorMessage;

        ErrorCause(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public final String getErrorMessage() {
            return this.errorMessage;
        }
    }

    /**
     * Logs under the tag "PageParser". MISSING_ID leaves out the ID, UNKNOWN_COMPONENT_TYPE leaves
     * out the type, and every other cause logs both.
     */
    public final void logError() {
        switch (errorCause) {
            case MISSING_ID:
                Timber.tag("PageParser").e("%s component type: %s", errorCause.getErrorMessage(), componentType);
                break;
            case UNKNOWN_COMPONENT_TYPE:
                Timber.tag("PageParser").e("%s component ID: %s", errorCause.getErrorMessage(), componentID);
                break;
            default:
                Timber.tag("PageParser").e("%s component ID: %s component type: %s", errorCause.getErrorMessage(), componentID, componentType);
        }
    }

    /**
     * Two errors are equal when cause, component type and component ID all match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ParsingError)) return false;
        ParsingError parsingError = (ParsingError) obj;
        if (errorCause != parsingError.errorCause) return false;
        if (componentType != parsingError.componentType) return false;
        if (!Objects.equals(componentID, parsingError.componentID)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual multiplier of 31, so equal
        // errors give equal hashes.
        int result = Objects.hashCode(errorCause);
        result = result * 31 + Objects.hashCode(componentType);
        result = result * 31 + Objects.hashCode(componentID);
        return result;
    }

    @Override
    public String toString() {
        return "ParsingError(errorCause=" + errorCause + ", componentType=" + componentType + ", componentID=" + componentID + ")";
    }

}
