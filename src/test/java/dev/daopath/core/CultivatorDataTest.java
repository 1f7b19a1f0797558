/*
 * Exercises CultivatorData alone, with no server: XP-driven level ups and their effect on Qi, the
 * three breakthrough conditions, and skill unlocks by realm and their use in bindings.
 */
package dev.daopath.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.daopath.system.realm.Realm;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CultivatorDataTest {

    private final CultivatorData data = new CultivatorData(UUID.randomUUID());

    @Test
    void levelUpAdvancesOneLevelAndCarriesTheSurplus() {
        data.setLevel(2);
        data.addExperience(550);
        // Level 2 needs 200 XP, so 550 leaves 350 at level 3, where max Qi is 130 and Qi rises
        // from 50 to 100; the 350 still covers level 3's 300.
        data.levelUp();
        assertEquals(3, data.getLevel());
        assertEquals(350, data.getExperience());
        assertEquals(130, data.getMaxQi());
        assertEquals(100, data.getQi()); // 50 more on each level up, up to max Qi
        assertTrue(data.canLevelUp());

        data.setExperience(299);
        // 299 is one short of level 3's requirement, so levelUp() does nothing.
        data.levelUp();
        assertEquals(3, data.getLevel());
    }

    @Test
    void breakthroughNeedsLevelTenNinetyPercentQiAndTheThreshold() {
        data.setLevel(10);
        data.setQi(data.getMaxQi() * 0.9);
        data.setQiThresholdProgress(1000);
        // Exactly 90% of max Qi passes, while 89% and a threshold of 999 each fail.
        assertTrue(data.canBreakthrough());

        data.setLevel(9);
        assertFalse(data.canBreakthrough());
        data.setLevel(10);
        data.setQi(data.getMaxQi() * 0.89);
        assertFalse(data.canBreakthrough());
        data.setQi(data.getMaxQi());
        data.setQiThresholdProgress(999);
        assertFalse(data.canBreakthrough());

        data.setRealmAndLevel(Realm.TRANSCENDENT, 10);
        data.setQi(data.getMaxQi());
        assertFalse(data.canBreakthrough());
    }

    @Test
    void lockedSkillsCannotBeBoundAndUnlocksAreCumulative() {
        data.setSkillBinding("right", "qi_lance");
        // Binding a locked skill is ignored silently, and the slot keeps qi_blast.
        assertEquals("qi_blast", data.getSkillBinding("right"));

        data.setRealmAndLevel(Realm.CORE_FORMATION, 1);
        assertEquals(Set.of("qi_blast", "qi_shield", "stone_skin", "flash_step", "qi_lance"), data.getUnlockedSkills());
        // The slot name is matched regardless of case.
        data.setSkillBinding("RIGHT", "qi_lance");
        assertEquals("qi_lance", data.getSkillBinding("right"));

        data.setRealmAndLevel(Realm.QI_CONDENSATION, 1);
        // Unlocks are kept after the realm drops back, and newly unlocked skills come as display
        // names, without the Qi Condensation skill already held.
        assertTrue(data.hasSkill("qi_lance"));
        assertEquals(List.of("Qi Shield", "Stone Skin", "Flash Step", "Qi Lance"),
                data.getNewlyUnlockedSkills(Realm.QI_CONDENSATION, Realm.CORE_FORMATION));
    }
}
