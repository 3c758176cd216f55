/*
 * Finds the area row for a country code, which may be null; the row may be absent.
 */
package app.cloud.domain

import config.annotation.CountryCode

interface AreaService {
    fun getEntity(@CountryCode countryCode: String?): AreaEntity?
}
