package com.velvedex.ncw.datasource.db;

import com.velvedex.wave.utility.Utility;

/** 
 * Class which implements that field part of the 
 * Ncw Database API.
 * 
 */
public class NCWField implements NCWFieldDes {

        public NCWField(String name) {
                setFieldName(name);
        }

        /** 
         * The name of this field
         */
        String fieldName = null;
        
        /** 
         * @return the name of this field
         */
        public String getFieldName() {
                return fieldName;
        }

        /** 
         * @param fieldName the name of this field
         */
        public void setFieldName(String fieldName) throws IllegalArgumentException {
                // A null name is rejected so the field can always be used as a key in an NCWTable.
                if (fieldName == null) {
                        throw new IllegalArgumentException("NCWField.setFieldName: field name is null");
                }
                this.fieldName = fieldName;
        }

        /** 
         * The type of this field, as specified in java.sql.Types.
         * This defaults to 2.
         */
        int fieldType = 2;

        /** 
         * @return an integer describing the type of this field, 
         * using one of the integers defined here: java.sql.Types.
         */
        public int getFieldType() {
                return fieldType;
        }

        /** 
         * @param fieldType an integer describing the type of this field, 
         * using one of the integers defined here: java.sql.Types.
         */
        public void setFieldType(int fieldType) {
                this.fieldType = fieldType;
        }

        /** 
         * @param fieldType a string convertible to an integer, which describes 
         * the type of this field, using one of the integers defined here: java.sql.Types.
         */
        public void setFieldType(String fieldType) {
                // A string that is not an integer, or a null string, is only logged, and the
                // previous type is kept.
                try {
                        int value = Integer.parseInt(fieldType);
                        setFieldType(value);
                } catch (Exception e) {
                        Utility.printStackTrace(e);
                }
        }
}
