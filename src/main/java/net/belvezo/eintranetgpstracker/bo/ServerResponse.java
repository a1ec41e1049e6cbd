/*
 * Base of all server replies: Jackson reads the "num" property to pick the subtype, with "0"
 * giving OkResponse and "1" giving ErrorResponse. Because the type id is visible, "num" is also
 * stored in the resulting object through the setter.
 */
package net.belvezo.eintranetgpstracker.bo;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo( use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "num", visible = true )
@JsonSubTypes( {
        @JsonSubTypes.Type( name = "0", value = OkResponse.class ),
        @JsonSubTypes.Type( name = "1", value = ErrorResponse.class )
        } )
public abstract class ServerResponse {
    @JsonProperty( "num" )
    private int num;

    @JsonGetter( "num" )
    public int getNum() {
        return num;
    }

    @JsonSetter( "num" )
    public void setNum( int num ) {
        this.num = num;
    }

}
