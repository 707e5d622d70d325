/*
 * Declares no members and adds nothing beyond Object.
 */
package com.evsara.snsutils;

public class SNSPluginBase {

}
