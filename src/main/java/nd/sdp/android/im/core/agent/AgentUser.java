/*
 * Holds one agent user record that is both read from JSON and stored as a row of the AgentUser
 * table. Unknown JSON fields are ignored, rows are keyed by uri, and an index on uri is created
 * right after the table. AgentUserApi fills it from the server, AgentUserDao stores and reads it,
 * and AgentUserCache keeps it in memory.
 */
package nd.sdp.android.im.core.agent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NotNull;
import nd.sdp.android.im.core.orm.frame.annotation.Table;

/**
 * 代理用户
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = "AgentUser", execAfterTableCreated = "CREATE INDEX index_agent_user ON AgentUser (uri)")
public class AgentUser {
    /**
     * Primary key and required column, and the column AgentUserDao.findAgentUser filters on; the
     * index declared on the class serves that lookup.
     */
    @Column(column = "uri")
    @JsonProperty("uri")
    @Id
    @NotNull
    private String uri;

    @Column(column = "agent")
    @JsonProperty("agent")
    private String agent;

    @Column(column = "agentuser")
    @JsonProperty("agentuser")
    private String agentuser;

    @Column(column = "cachename")
    @JsonProperty("cachename")
    private String cachename;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getAgentUser() {
        return agentuser;
    }

    public String getCacheName() {
        return cachename;
    }

    public void setCacheName(String cacheName) {
        this.cachename = cacheName;
    }

    @Override
    public String toString() {
        return "AgentUser:uri:" + uri
                + ",agent:" + agent
                + ",agentUser:" + agentuser
                + ",cacheName:" + cachename;
    }
}
