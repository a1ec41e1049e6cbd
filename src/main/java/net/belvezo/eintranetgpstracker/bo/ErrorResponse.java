/*
 * Represents a server reply whose "num" is 1; the error text arrives in the "text" property and
 * any other properties are ignored. Jackson builds it through the annotated constructor, and the
 * setter lets the text be replaced afterwards.
 */
package net.belvezo.eintranetgpstracker.bo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties( ignoreUnknown = true )
public class ErrorResponse extends ServerResponse {
    @JsonProperty( "text" )
    private String errorMessage;

    @JsonCreator
    public ErrorResponse( @JsonProperty( "text" ) String errorMessage ) {
        super();
        this.errorMessage = errorMessage;
    }

    @JsonGetter( "text" )
    public String getErrorMessage() {
        return errorMessage;
    }

    @JsonSetter( "text" )
    public void setErrorMessage( String errorMessage ) {
        this.errorMessage = errorMessage;
    }
}
