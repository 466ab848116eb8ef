/*
 * Holds the five-part path naming one animation parameter and serves as a hash map key, equal to
 * another only when scene, level, target, animator and parameter all match. Fields are mutable
 * through setters, so a key changed after insertion into a map no longer finds its entry.
 */
package brarovio;

import java.util.Objects;

/**
 * BraroVioKey
 */
public class SceneKey {
    public String sceneName;
    public String level;
    public String target;
    public String animator;
    public String parameter;

    /**
     * Leaves every field null; callers set them before comparing.
     */
    public SceneKey() {
    }

    /**
     * BraroVioKey
     *
     * @param sceneName scene name
     * @param level  level
     * @param target target name
     * @param animator animator name
     * @param parameter parameter name
     */
    public SceneKey(String sceneName, String level, String target, String animator,
            String parameter) {
        this.sceneName = sceneName;
        this.level = level;
        this.target = target;
        this.animator = animator;
        this.parameter = parameter;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getLevel() {
        return level;
    }

    public String getTarget() {
        return target;
    }

    public String getAnimator() {
        return animator;
    }

    public String getParameter() {
        return parameter;
    }

    public void setSceneName(String s) {
        sceneName = s;
    }

    public void setLevel(String lv) {
        level = lv;
    }

    public void setTarget(String tg) {
        target = tg;
    }

    public void setAnimator(String s) {
        animator = s;
    }

    public void setParameter(String s) {
        parameter = s;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SceneKey otherKey = (SceneKey) obj;
        // Calls equals on each of this key's own fields, so all five must be non-null on this
        // side.
        if (sceneName.equals(otherKey.sceneName) && level.equals(otherKey.level)
                && target.equals(otherKey.target) && animator.equals(otherKey.animator)
                && parameter.equals(otherKey.parameter)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal keys hash alike; null fields hash without
        // error.
        return Objects.hash(sceneName, level, target, animator, parameter);
    }
}
