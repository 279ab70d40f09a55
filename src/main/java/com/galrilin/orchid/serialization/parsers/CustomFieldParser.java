/*
 * Reads custom-field elements from a DOM response. parseCustomFields turns each child of a
 * customFields element into a CustomFieldData holding an internal id, a value and a data type.
 * parseCustomField reads a single field definition: its label, its types, the record kinds it
 * applies to and its limits. Both match child tags by exact name and return a bean even when the
 * node is not a field element.
 */
package com.galrilin.orchid.serialization.parsers;

import com.galrilin.orchid.beans.CustomField;
import com.galrilin.orchid.beans.CustomFieldData;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class CustomFieldParser
{
    /**
     * Adds one entry per child node in document order. A node with no children gives an empty
     * list, and children that are not field elements, such as whitespace text, add empty
     * CustomFieldData objects.
     */
    public static ArrayList<CustomFieldData> parseCustomFields(final Node node)
    {
        final NodeList customFields = node.getChildNodes();
        final ArrayList<CustomFieldData> customFieldData = new ArrayList<CustomFieldData>();

        for (int x = 0; x < customFields.getLength(); x++)
        {
            final CustomFieldData cfd = parseCustomFieldData(customFields.item(x));
            customFieldData.add(cfd);
        }
        return customFieldData;
    }

    /**
     * Builds a field definition from a field element, and any other node name gives an empty
     * CustomField. A flag becomes true only when its text equals "true" ignoring case, so "TRUE"
     * is true but "1" or "yes" is false. The bodyOpportunity and bodySale tags set the opportunity
     * and quote flags.
     */
    public static CustomField parseCustomField(final Node node)
    {
        final CustomField field = new CustomField();

        if (node.getNodeName().equals("field"))
        {
            final NodeList nl = node.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++)
            {
                final String elementName = nl.item(i).getNodeName();
                String value = nl.item(i).getTextContent();
                if (elementName.equals("internalId"))
                {
                    field.setFieldInternalId(value);
                }
                else if (elementName.equals("label"))
                {
                    field.setFieldLabel(value);
                }
                else if (elementName.equals("fieldType"))
                {
                    field.setFieldType(value);
                }
                else if (elementName.equals("displayType"))
                {
                    field.setFieldDisplayType(value);
                }
                else if (elementName.equals("appliesToCustomer"))
                {
                    field.setAppliesToCustomer(value != null && value.equalsIgnoreCase("true"));
                }
                else if (elementName.equals("appliesToContact"))
                {
                    field.setAppliesToContact(value != null && value.equalsIgnoreCase("true"));
                }
                else if (elementName.equals("appliesToCase"))
                {
                    field.setAppliesToCase(value != null && value.equalsIgnoreCase("true"));
                }
                else if (elementName.equals("bodyOpportunity"))
                {
                    field.setAppliesToOpportunity(value != null && value.equalsIgnoreCase("true"));
                }
                else if (elementName.equals("bodySale"))
                {
                    field.setAppliesToQuote(value != null && value.equalsIgnoreCase("true"));
                }
                else if (elementName.equals("isMandatory"))
                {
                    field.setMandatory(value != null && value.equalsIgnoreCase("true"));
                }
                else if (elementName.equals("maxLength"))
                {
                    // Blank text leaves the setter uncalled, so the bean keeps its default.
                    // Otherwise the trimmed text is parsed as an integer, so " 120 " becomes 120
                    // and non-numeric text throws NumberFormatException.
                    if (value != null && value.trim().length() > 0)
                    {
                        field.setMaxLength(new Integer(value.trim()));
                    }
                }
                else if (elementName.equals("defaultValue"))
                {
                    // Blank values are skipped here and for accessLevel, minValue and maxValue,
                    // while non-blank ones are stored without trimming.
                    if (value != null && value.trim().length() > 0)
                    {
                        field.setDefaultValue(value);
                    }
                }
                else if (elementName.equals("accessLevel"))
                {
                    if (value != null && value.trim().length() > 0)
                    {
                        field.setAccessLevel(value);
                    }
                }
                else if (elementName.equals("minValue"))
                {
                    if (value != null && value.trim().length() > 0)
                    {
                        field.setMinValue(value);
                    }
                }
                else if (elementName.equals("maxValue"))
                {
                    if (value != null && value.trim().length() > 0)
                    {
                        field.setMaxValue(value);
                    }
                }

            }
        }
        return field;

    }

    /**
     * Builds one CustomFieldData from a field element. The internalId is upper-cased, so
     * custentity_x becomes CUSTENTITY_X, while value and type are kept as sent, untrimmed.
     */
    private static CustomFieldData parseCustomFieldData(final Node node)
    {
        final CustomFieldData customFieldData = new CustomFieldData();

        if (node.getNodeName().equals("field"))
        {
            final NodeList nl = node.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++)
            {
                final String elementName = nl.item(i).getNodeName();

                if (elementName.equals("internalId"))
                {
                    customFieldData.setFieldInternalId(nl.item(i).getTextContent().toUpperCase());
                }
                else if (elementName.equals("value"))
                {
                    customFieldData.setFieldValue(nl.item(i).getTextContent());
                }
                else if (elementName.equals("type"))
                {
                    customFieldData.setFieldDataType(nl.item(i).getTextContent());
                }
            }
        }
        return customFieldData;

    }

}
