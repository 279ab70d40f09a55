package com.galrilin.orchid.beans;

import com.galrilin.orchid.serialization.parsedBean.BaseParsedBean;

/**
 * Answer to a push registration acknowledgement. Adds no fields. It uses only the base status,
 * message and error data.
 */
public class C2DMAckParsedBean extends BaseParsedBean {

}
