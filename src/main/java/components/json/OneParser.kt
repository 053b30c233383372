package components.json

import kotlinx.serialization.json.Json
import tv.accedo.one.core.model.components.complex.PageResponse

interface OneParser {

    /**
     * The converter factory uses this instance for every response type other than a page.
     */
    val json: Json

    /**
     * Parses a page response from a string
     *
     * @param input the string to parse
     * @return the parsed page response
     */
    fun parsePage(input: String): PageResponse
}
