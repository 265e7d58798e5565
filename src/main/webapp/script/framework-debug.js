// The agent framework script, for debugging.
var agentFramework = { debug: true };
