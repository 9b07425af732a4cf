package com.velvedex.ncw.datasource;

/**
 * A tool command "update" (alert action) parameter that serves
 * as an indicator for update by Serial.
 */

public class NCWToolUpdateAtSerialParam extends NCWToolUpdateRowIDParam
{
}
