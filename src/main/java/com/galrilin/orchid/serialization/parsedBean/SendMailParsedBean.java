/*
 * Carries only the envelope fields inherited from BaseParsedBean and adds none of its own.
 */
package com.galrilin.orchid.serialization.parsedBean;

public class SendMailParsedBean extends BaseParsedBean {

}
