/*
 * Holds the token endpoint's reply and exposes only the access token.
 */
package com.telrolio.swagger.data;

public class TokenResponse
{
    String token_type;
    String access_token;
    String scope;

    public String getToken()
    {
        return access_token;
    }
}
