/*
 * Checks how DataUtils and Utils read server JSON. One test covers box parsing with its summed bag
 * weight. The other covers the helpers that pull an object or an array out by key, which return
 * empty text instead of failing.
 */
package com.fenreren.yifei.saas.xuzhou.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenreren.yifei.saas.xuzhou.bean.Box;
import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** org.json comes from the Android jar, hence Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    /**
     * Builds one bag's JSON with every field the parser reads; the tests drop keys from it by
     * string replacement.
     */
    private static String bag(String code, String weight) {
        return "{\"bagBarcode\":\"" + code + "\",\"weight\":\"" + weight + "\",\"refDeptName\":\"内科\","
                + "\"refDeptUserName\":\"李护士\",\"refWasteTypeId\":12,\"reclMedicalTime\":\"2024-03-01 08:00:00\"}";
    }

    /**
     * Wraps the given bag JSON in a box object under inStoreRecordList.
     */
    private static String box(String bags) {
        return "{\"id\":\"7\",\"boxBarcode\":\"X0007\",\"boxName\":\"7号箱\",\"status\":\"在仓库中\",\"inStoreRecordList\":[" + bags + "]}";
    }

    @Test
    public void boxWeightSumsNonBlankBagWeightsAndAMissingKeySpoilsAll() {
        String full = box(bag("D1", "1.5") + "," + bag("D2", "2") + "," + bag("D3", " "));
        // analysisBox takes a server reply with the box under entity, while analysisAllBox takes
        // the box itself; both must give the same result.
        for (Box b : new Box[]{DataUtils.analysisBox("{\"code\":200,\"entity\":" + full + "}"), DataUtils.analysisAllBox(full)}) {
            // Blank weights are skipped: 1.5 + 2 = 3.5, and the space-only bag adds nothing yet
            // keeps its own weight text.
            assertEquals("3.5", b.getWeight());
            assertEquals("X0007", b.getBoxBarcode());
            assertEquals("7号箱", b.getName());
            assertEquals(3, b.getBags().size());
            MedicalWasteBag last = b.getBags().get(2);
            assertEquals(" ", last.getWeight());
            assertEquals("D3", last.getBagBarcode());
            assertEquals(12, last.getRefWasteTypeId());
            // getJiaojie_user returns refDeptUserName, and getReceivetime returns reclMedicalTime.
            assertEquals("李护士", last.getJiaojie_user());
            assertEquals("2024-03-01 08:00:00", last.getReceivetime());
        }
        // A box with no bags weighs 0.0.
        assertEquals("0.0", DataUtils.analysisAllBox(box("")).getWeight());
        String noUser = box(bag("D1", "1").replace("\"refDeptUserName\":\"李护士\",", ""));
        // A single bag without refDeptUserName makes the whole box parse to null.
        assertNull(DataUtils.analysisAllBox(noUser));
        assertNull(DataUtils.analysisBox("{\"entity\":" + noUser + "}"));
        // Without the entity wrapper, analysisBox also returns null.
        assertNull(DataUtils.analysisBox(box(bag("D1", "1"))));
    }

    @Test
    public void jsonPartsAreEmptyTextUnlessKeyAndKindMatch() {
        String obj = "{\"entity\":{\"a\":1}}", arr = "{\"entity\":[1,2]}";
        assertEquals("{\"a\":1}", DataUtils.getJsonObjectString(obj, "entity"));
        assertEquals("[1,2]", DataUtils.getJsonArrayString(arr, "entity"));
        assertEquals("{\"a\":1}", Utils.dealJsonStringObject(obj));
        assertEquals("[1,2]", Utils.dealJsonString(arr));
        // Text that is not JSON, a missing key and a null value all give empty text.
        for (String json : new String[]{"nicht json", "{\"other\":{}}", "{\"entity\":null}"}) {
            assertEquals("", DataUtils.getJsonObjectString(json, "entity"));
            assertEquals("", DataUtils.getJsonArrayString(json, "entity"));
            assertEquals("", Utils.dealJsonStringObject(json));
            assertEquals("", Utils.dealJsonString(json));
        }
        // Asking for the wrong kind, an array as an object or an object as an array, also gives
        // empty text.
        assertEquals("", DataUtils.getJsonObjectString(arr, "entity"));
        assertEquals("", DataUtils.getJsonArrayString(obj, "entity"));
        assertEquals("", Utils.dealJsonStringObject(arr));
        assertEquals("", Utils.dealJsonString(obj));
    }
}
