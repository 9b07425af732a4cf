package com.velvedex.ncw.datasource.db;

import java.util.HashMap;
import java.util.Map;

/**
 * Class which implements the table part of the ncw database api.
 * 
 */
public class NCWTable implements NCWTableDes {

        /** 
         * The name of this table.
         */
        String _tableName = null;

        /** 
         * @return the name of this table.
         */
        public String getTableName() {
                return _tableName;
        }

        /** 
         * @param name the name of this table.
         */
        public void setTableName(String name) {
                _tableName = name;
        }

        /** 
         * An hashmap containing the field descriptors of 
         * this table - indexed by their names.
         */
        Map _fieldDescriptors = new HashMap();

        /** 
         * @return a map containing the field descriptors of this table
         */
        public Map getFieldDescriptors() {
                // The live map is returned, so callers that change it change this table.
                return _fieldDescriptors;
        }

        /** 
         * @param fieldDes the field descriptor to add to this table
         */
        public void addFieldDescriptor(NCWFieldDes fieldDes) throws java.lang.NullPointerException {
                // Rejected before the put so that a null descriptor never reaches the map.
                if (fieldDes == null) {
                        throw new NullPointerException();
                }
                // Fields are keyed by name, so a second field with the same name replaces the
                // first.
                _fieldDescriptors.put(fieldDes.getFieldName(), fieldDes);
        }

        /** 
         * @param fieldName the name of a field in this table
         * @return the field with the given name if found
         */
        public NCWFieldDes getFieldDescriptor(String fieldName) throws java.lang.IllegalArgumentException, NCWUnknownFieldException {
                // Checked first so a null name reports a bad argument rather than an unknown
                // field.
                if (fieldName == null) {
                        throw new IllegalArgumentException("NCWTable.getFieldDescriptor: field name is null");
                }
                if (!_fieldDescriptors.containsKey(fieldName)) {
                        throw new NCWUnknownFieldException("NCWTable.getFieldDescriptor: field '" + fieldName + "' does not exist in table '" + _tableName + "'");
                }
                return (NCWFieldDes)_fieldDescriptors.get(fieldName);
        }
}
