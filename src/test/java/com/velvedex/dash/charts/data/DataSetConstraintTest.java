/*
 * Checks that BasicQueryDataProviderWorker.applyDataConstraints trims the five values a to e by
 * the constraint children of a query_element, each one built by constraint() from a type and an
 * operand.
 */
package com.velvedex.dash.charts.data;

import static org.junit.Assert.assertEquals;

import com.velvedex.ncoweb.nova.Nova;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestHome;

/**
 * The constraints of a query_element, made by ConstraintFactory from the shipped constraints.xml,
 * narrowing a list of distinct values.
 */
public class DataSetConstraintTest
{
    @BeforeClass
    public static void home() throws Exception
    {
        TestHome.get();
    }

    private static Nova constraint(String type, String operand)
    {
        Nova constraint = new Nova("constraint");
        constraint.setProperty("type", type);
        constraint.setProperty("operand", operand);
        return constraint;
    }

    private static List constrain(Nova queryElement)
    {
        // The values are copied into an ArrayList, so the list handed over is modifiable, unlike
        // the fixed-size view Arrays.asList returns.
        List values = new ArrayList(Arrays.asList(new String[] {"a", "b", "c", "d", "e"}));
        return new BasicQueryDataProviderWorker().applyDataConstraints(queryElement, values);
    }

    @Test
    public void beginAndEndCountKeepTheValuesBetween()
    {
        Nova queryElement = new Nova("query_element");
        queryElement.addNova(constraint("begincount", "2"));
        queryElement.addNova(constraint("endcount", "3"));

        // Counts are 1-based and inclusive: begincount 2 drops a, and endcount 3 keeps up to c,
        // which leaves b and c.
        assertEquals(Arrays.asList(new String[] {"b", "c"}), constrain(queryElement));
    }

    @Test
    public void unknownTypeIsSkippedAndTheOthersStillApply()
    {
        Nova queryElement = new Nova("query_element");
        queryElement.addNova(constraint("topten", "1"));
        queryElement.addNova(constraint("endcount", "2"));

        // topten is not a known type, yet endcount 2 still keeps a and b.
        assertEquals(Arrays.asList(new String[] {"a", "b"}), constrain(queryElement));
    }

    @Test
    public void operandThatIsNoNumberLeavesTheValues()
    {
        Nova queryElement = new Nova("query_element");
        queryElement.addNova(constraint("endcount", "two"));

        assertEquals(5, constrain(queryElement).size());
    }
}
