/*
 * Holds a schedule's name, group, class name, active flag and triggers, with one check for a new
 * schedule and one for a schedule that has an id.
 */
package za.co.torbeto.phoenix.common.global.batch.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class Schedule implements Serializable {
    private Long id;
    private String name;
    private String group;
    private String className;
    private boolean active;
    /**
     * Builder.Default keeps this empty list when a builder call omits triggers.
     */
    @Builder.Default
    private List<Trigger> triggers = new ArrayList<>();

    /**
     * Blank covers null, empty or whitespace-only text; the id is not checked here.
     */
    public boolean validNewSchedule () {
        if (StringUtils.isBlank(name)) {
            return false;
        }

        if (StringUtils.isBlank(group)) {
            return false;
        }

        if (StringUtils.isBlank(className)) {
            return false;
        }

        return true;
    }

    /**
     * A null id fails, while zero and any positive id pass.
     */
    public boolean valid () {
        if (this.id == null) {
            return false;
        }

        return this.id >= 0;
    }
}
