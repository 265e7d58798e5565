// The agent framework script.
var agentFramework = {};
