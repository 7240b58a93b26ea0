/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.telrolio.swagger.data;

public class RegistrationResponse {
}
