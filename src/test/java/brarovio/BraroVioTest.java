/*
 * Reads the scene resource "spring_scene" through BraroVio and checks lookups by three names and a
 * ParamType. It also checks the errors for a missing parameter, a wrong type and a missing scene,
 * and the error BraroVioUtil.parseScene raises for a document nested the wrong way.
 */
package brarovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.util.Xml;

import com.hihonor.rcsserviceapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class BraroVioTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsSceneParametersByTypeAndResourceReference() throws BraroVioException {
        BraroVio scene = new BraroVio(context, "spring_scene");

        assertEquals(800f, (Float) scene.getValue("view", "spring", "stiffness", BraroVio.ParamType.TYPE_FLOAT), 0f);
        assertEquals(15, (int) (Integer) scene.getValue("view", "spring", "damping", BraroVio.ParamType.TYPE_INT));
        assertEquals(true, scene.getValue("view", "spring", "enabled", BraroVio.ParamType.TYPE_BOOLEAN));
        // The title is compared with a string resource read through the context, so the scene's
        // value is resolved from a resource reference rather than taken as literal text.
        assertEquals(context.getString(R.string.rcs_service),
                scene.getValue("view", "spring", "title", BraroVio.ParamType.TYPE_STRING));
    }

    @Test
    public void missingSceneParameterOrWrongTypeFails() throws BraroVioException {
        BraroVio scene = new BraroVio(context, "spring_scene");

        assertThrows(BraroVioException.class,
                () -> scene.getValue("view", "spring", "mass", BraroVio.ParamType.TYPE_FLOAT));
        assertThrows(BraroVioException.class,
                () -> scene.getValue("view", "spring", "stiffness", BraroVio.ParamType.TYPE_BOOLEAN));
        // A scene that does not exist fails already in the constructor, before any getValue.
        assertThrows(BraroVioException.class, () -> new BraroVio(context, "no_such_scene"));
    }

    @Test
    public void parameterOutsideAnAnimatorBreaksTheStructure() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(
                "<scene><level name=\"0\"><target name=\"v\"><parameter name=\"p\" val=\"1\"/></target></level></scene>"));

        // Here the parameter element sits directly inside target, with nothing between them, and
        // parseScene rejects that nesting with this message.
        BraroVioException e = assertThrows(BraroVioException.class, () -> BraroVioUtil.parseScene(parser, "s"));
        assertEquals("parser error, invalid structure", e.getMessage());
    }
}
