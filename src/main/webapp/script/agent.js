// The agent application script.
agentFramework.agent = {};
