/*
 * Success reply, chosen when "num" is 0; it carries no further fields.
 */
package net.belvezo.eintranetgpstracker.bo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class OkResponse extends ServerResponse {
}
